// 笔记查看页（普通模式）的脚本：本地 SingleNoteActivity 调这些函数，页面经 window.View 回调本地。
(function () {
  function byId(id) {
    return document.getElementById(id);
  }

  // 页面内容载入后恢复状态（图片点击查看资源）
  window.recover = function () {
    var images = document.getElementsByTagName('img');
    for (var i = 0; i < images.length; i++) {
      images[i].onclick = function () {
        if (this.id && window.View) {
          window.View.viewResource(this.id);
        }
      };
    }
  };

  window.scrollToElement = function (id) {
    var node = byId(id);
    if (node) {
      node.scrollIntoView();
    }
  };

  window.updateResourceButtonImage = function (id, src) {
    var node = byId(id);
    if (node && node.tagName === 'IMG') {
      node.src = src;
    }
  };

  window.updateResourceDownloadProgress = function (id, text) {
    var node = byId(id);
    if (node) {
      node.setAttribute('title', text);
    }
  };

  window.highlightKeyword = function (keyword) {
    if (!keyword || !window.find) {
      return;
    }
    window.find(keyword);
  };

  window.recoverTodo = function () {
  };

  document.addEventListener('DOMContentLoaded', window.recover);
})();
